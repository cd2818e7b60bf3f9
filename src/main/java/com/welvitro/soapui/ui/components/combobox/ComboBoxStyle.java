/*
 * Holds the colours and font that ComboBoxFactory hands to each ComboBox it builds. Each instance
 * is a mutable bag of values with plain getters and setters. The three disabled colours start with
 * GlobalStyles defaults. All other fields stay null until a setter fills them.
 */
package com.welvitro.soapui.ui.components.combobox;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Font;

public class ComboBoxStyle {

   /**
    * Null until set; every factory method shown sets it.
    */
   private Color borderColor;
   /**
    * Stays null unless set; among the factory methods only the table box sets it.
    */
   private Color borderHoverColor;
   private Color borderDisableColor;
   private Color backgroundColor;
   private Color backgroundSelectedColor;
   private Color backgroundHoveredColor;
   private Color backgroundDisableColor;
   private Color fontColor;
   private Color fontHoveredColor;
   /**
    * Field initialiser, runs before the constructor body, so this disabled colour is also present
    * from the start.
    */
   private Color fontDisableColor = GlobalStyles.ComboBox.DISABLED_TEXT_COLOR;
   private Font font;

   /**
    * Fills the other two disabled colours so a new style has all three set before any setter runs.
    * Callers may still replace them.
    */
   public ComboBoxStyle() {
      borderDisableColor = GlobalStyles.ComboBox.DISABLED_BORDER_COLOR;
      backgroundDisableColor = GlobalStyles.ComboBox.DISABLED_BACKGROUND_COLOR;
   }

   public Color getBorderColor() {
      return borderColor;
   }

   public void setBorderColor(Color borderColor) {
      this.borderColor = borderColor;
   }

   public Color getBackgroundColor() {
      return backgroundColor;
   }

   public void setBackgroundColor(Color backgroundColor) {
      this.backgroundColor = backgroundColor;
   }

   public Color getBackgroundSelectedColor() {
      return backgroundSelectedColor;
   }

   public void setBackgroundSelectedColor(Color backgroundSelectedColor) {
      this.backgroundSelectedColor = backgroundSelectedColor;
   }

   public Color getBackgroundHoveredColor() {
      return backgroundHoveredColor;
   }

   public void setBackgroundHoveredColor(Color backgroundHoveredColor) {
      this.backgroundHoveredColor = backgroundHoveredColor;
   }

   public Color getFontColor() {
      return fontColor;
   }

   public void setFontColor(Color fontColor) {
      this.fontColor = fontColor;
   }

   public Color getFontHoveredColor() {
      return fontHoveredColor;
   }

   public void setFontHoveredColor(Color fontHoveredColor) {
      this.fontHoveredColor = fontHoveredColor;
   }

   public Font getFont() {
      return font;
   }

   public void setFont(Font font) {
      this.font = font;
   }

   public Color getFontDisableColor() {
      return fontDisableColor;
   }

   public void setFontDisableColor(Color fontDisableColor) {
      this.fontDisableColor = fontDisableColor;
   }

   public Color getBorderDisableColor() {
      return borderDisableColor;
   }

   public void setBorderDisableColor(Color borderDisableColor) {
      this.borderDisableColor = borderDisableColor;
   }

   public Color getBackgroundDisableColor() {
      return backgroundDisableColor;
   }

   public void setBackgroundDisableColor(Color backgroundDisableColor) {
      this.backgroundDisableColor = backgroundDisableColor;
   }

   public Color getBorderHoverColor() {
      return borderHoverColor;
   }

   public void setBorderHoverColor(Color borderHoverColor) {
      this.borderHoverColor = borderHoverColor;
   }
}
