/*
 * Builds styled Swing combo boxes for several screens and hands them out through static methods.
 * Most public methods start from createDefaultComboBoxStyle, change a few colours, then go through
 * the private createComboBox, which makes the box, names it and gives it a rounded border. The
 * environments, table and auth variants break from that path. The environments box is built from
 * its own style, and the table box gets a flat line border. The auth box gets a rounded border
 * with a left margin in place of the plain one.
 */
package com.welvitro.soapui.ui.components.combobox;

import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;
import com.eviware.soapui.impl.support.TestStepAuthProfilesComboBoxModel;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class ComboBoxFactory {
   /**
    * Must stay above CONFIGURE_ENVIRONMENTS_ITEM, since static fields initialise in textual order
    * and that lookup would otherwise run against a null messages.
    */
   private static final MessageSupport messages = MessageSupport.getMessages(ComboBoxFactory.class);
   public static final String ENVIRONMENTS_TOOLBAR_COMBOBOX_NAME = "EnvironmentsComboBox";
   /**
    * Localised label read once, when the class loads.
    */
   public static final String CONFIGURE_ENVIRONMENTS_ITEM = messages.get("ComboBoxFactory.Item.ConfigureEnvironments");
   private static final String AUTH_COMBO_BOX_NAME = "AuthorizationComboBox";

    public static ComboBox<?> createComboBox(ComboBoxModel<?> model) {
        // An empty string, not null, so the name passed to setName is always non-null on this
        // path.
        return createComboBox("", model);
    }


   public static ComboBox<?> createComboBox(String name, ComboBoxModel<?> model) {

      ComboBoxStyle comboBoxStyle = createDefaultComboBoxStyle();

      return createComboBox(model,comboBoxStyle,name);
   }

    public static ComboBox<?> createGitPanelCombobox(String name, ComboBoxModel<?> model) {

        ComboBoxStyle comboBoxStyle = createDefaultComboBoxStyle();
        comboBoxStyle.setBackgroundSelectedColor(GlobalStyles.Common.BACKGROUND_SELECTED_COLOR);
        // Starts from the default style but with the common selected background. It then chains
        // the size and border calls on the new box: an empty border with a 1 px top inset and no
        // other padding.
        return createComboBox(model, comboBoxStyle, name).withXSSize().withBorder(BorderFactory.createEmptyBorder(1,0,0,0));

    }

   /**
    * Returns a new ComboBoxStyle on every call, so callers can change colours without touching
    * boxes built earlier. The hover border colour is left unset here.
    */
   private static ComboBoxStyle createDefaultComboBoxStyle() {
      ComboBoxStyle comboBoxStyle = new ComboBoxStyle();
      comboBoxStyle.setBorderColor(GlobalStyles.defaultBorderColor());
      comboBoxStyle.setBackgroundColor(GlobalStyles.ComboBox.ENABLED_COLOR);
      comboBoxStyle.setBackgroundSelectedColor(GlobalStyles.getDefaultSelectedColor());
      comboBoxStyle.setBackgroundHoveredColor(GlobalStyles.ComboBox.BACKGROUND_HOVERED_COLOR);
      comboBoxStyle.setFontHoveredColor(GlobalStyles.ComboBox.FOREGROUND_HOVERED_COLOR);
      comboBoxStyle.setFont(FontFactory.createRegular());
      comboBoxStyle.setFontColor(GlobalStyles.ComboBox.FOREGROUND_COLOR);
      return comboBoxStyle;
   }

   /**
    * Shared last step of the default path: name, then the rounded border in the enabled border
    * colour.
    */
   private static ComboBox<?> createComboBox(ComboBoxModel<?> model, ComboBoxStyle comboBoxStyle, String name) {
      ComboBox<?> comboBox = new ComboBox<>(model,comboBoxStyle);
      comboBox.setName(name);
      comboBox.setBorder(ComboboxBorder.createComboboxBorder(GlobalStyles.Borders.ENABLED_COLOR));

      return comboBox;
   }

   /**
    * Does not use the default style. It sets its own colours, a 12 pt regular font and the
    * combo-box border colour. The PinnableComboBox is built from the style alone, with no model
    * passed.
    */
   public static PinnableComboBox createEnvironmentsComboBox() {
      ComboBoxStyle comboBoxStyle = new ComboBoxStyle();
      comboBoxStyle.setBackgroundColor(GlobalStyles.ComboBox.ENABLED_COLOR);
      comboBoxStyle.setBackgroundHoveredColor(GlobalStyles.ComboBox.HOVERED_COLOR);
      comboBoxStyle.setBackgroundSelectedColor(GlobalStyles.ComboBox.SELECTED_COLOR);
      comboBoxStyle.setFont(GlobalStyles.Fonts.createRegular(12));
      comboBoxStyle.setFontColor(GlobalStyles.ComboBox.TEXT_COLOR);
      comboBoxStyle.setFontHoveredColor(GlobalStyles.ComboBox.FOREGROUND_HOVERED_COLOR);
      comboBoxStyle.setBorderColor(GlobalStyles.ComboBox.BORDER_COLOR);

      PinnableComboBox comboBox = new PinnableComboBox(comboBoxStyle);
      comboBox.setName(ENVIRONMENTS_TOOLBAR_COMBOBOX_NAME);
      return comboBox;
   }

    public static ComboBox<?> createAuthComboBox(MultiConfigurationTestStep testStep){
        // Wraps the test step in an auth-profile model and gives the box the fixed auth name.
        ComboBoxModel<?> authProfilesModel = new TestStepAuthProfilesComboBoxModel (testStep);
        return createAuthComboBox(authProfilesModel, AUTH_COMBO_BOX_NAME);
    }

    public static ComboBox<?> createAuthComboBox(ComboBoxModel<?> authProfilesModel, String comboBoxName){
        // createComboBox already named the box and set a rounded border. Both are set again below,
        // and the border is swapped for the variant with an 8 px left margin.
        ComboBox<?> authComboBox = createComboBox(comboBoxName, authProfilesModel);
        authComboBox.setEditable(false);
        authComboBox.setName(comboBoxName);
        authComboBox.setOpaque(true);
        authComboBox.setBorder(ComboboxBorder.createComboboxBorder(GlobalStyles.Borders.ENABLED_COLOR, 8));
        UISupport.addTooltipListener(authComboBox, null);
        return authComboBox;
    }


    /**
     * Generic, so the caller keeps the model's element type, unlike the wildcard-typed methods. It
     * is the only method here that sets a hover border colour.
     */
    public static <T> ComboBox<T> createTableComboBox(String name, ComboBoxModel<T> model) {
        ComboBoxStyle comboBoxStyle= createDefaultComboBoxStyle();
        comboBoxStyle.setBackgroundSelectedColor(GlobalStyles.ComboBox.SELECTED_COLOR);
        comboBoxStyle.setBackgroundHoveredColor(GlobalStyles.ComboBox.TABLE_COMBOBOX_BACKGROUND_HOVERED_COLOR);
        comboBoxStyle.setFontHoveredColor(GlobalStyles.ComboBox.FOREGROUND_COLOR);
        comboBoxStyle.setBorderHoverColor(GlobalStyles.Borders.HOVERED_COLOR);
        Border innerBorder = BorderFactory.createEmptyBorder(0, 8, 0, 0);
        ComboBox<T> tableComboBox = new ComboBox<>(model, comboBoxStyle);
        tableComboBox.setName(name);
        // A flat light line border outside and an 8 px left inset inside, instead of the rounded
        // border used elsewhere.
        tableComboBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(GlobalStyles.Common.LIGHT_BORDER_COLOR), innerBorder));

        return tableComboBox;
    }

    /**
     * The routing and dispatch combos of the virt setup table: table boxes, drawn inside a cell.
     */
    public static ComboBox<?> createServiceVSetupViewCombobox(ComboBoxModel<?> model) {
        return createTableComboBox("", model);
    }

   public static class BranchComboboxRenderer extends ComboBox.StyledComboBoxUIRenderer {

       public BranchComboboxRenderer( JComboBox<?> comboBox, ComboBoxStyle comboBoxStyle) {
            super(comboBox, comboBoxStyle);
            // Assigned after super(...) returns, so it replaces any value the base constructor
            // stored in the inherited field.
            this.itemConstraints = "wmax 97%";
        }
    }


    public static class ComboboxBorder {
        public static Border createComboboxBorder(Color color) {
            // Arc comes from GlobalStyles, so every rounded combo border here shares one corner
            // radius.
            return new RoundedCornerBorder(color, GlobalStyles.defaultBorderArc());
        }

        public static Border createComboboxBorder(Color color, int leftMargin) {
            // Rounded outline outside, empty padding inside. For example, leftMargin 8 puts the
            // content 8 px to the right of the outline's left edge, with no padding on the other
            // three sides.
            return new CompoundBorder(createComboboxBorder(color), BorderFactory.createEmptyBorder(0, leftMargin, 0, 0));
        }
    }

}
