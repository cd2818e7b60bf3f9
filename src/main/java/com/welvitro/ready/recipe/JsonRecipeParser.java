package com.welvitro.ready.recipe;

import com.welvitro.ready.recipe.parser.RecipeParser;

/**
 * The recipe parser for recipes written as JSON.
 */
public class JsonRecipeParser implements RecipeParser
{
}
