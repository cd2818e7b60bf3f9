package com.welvitro.ready.recipe.parser;

/**
 * Reads test recipes (tests described as data rather than kept in a project file). Bound by the
 * runners' module; nothing in this program asks it for a recipe yet.
 */
public interface RecipeParser
{
}
