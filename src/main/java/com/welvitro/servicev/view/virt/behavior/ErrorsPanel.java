/*
 * Builds a Swing editor for the error settings held in a VirtConstraintsImpl: the error code, a
 * start delay, an endless-or-limited duration and an error body. Every edit writes straight into
 * constraints.getVirtError(), and listeners registered on constraints push later model changes
 * back into the text fields and the enabled state. Most controls are enabled only while the error
 * code is above 200; the duration field also needs endless to be off. Every model listener is kept
 * in a list so removeNotify can detach them and addNotify can reattach them and resync the fields.
 */
package com.welvitro.servicev.view.virt.behavior;

import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;
import com.eviware.soapui.support.CommonJScrollPane;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import com.welvitro.soapui.ui.components.textfield.TextField;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * The whole layout and every model listener are created in the constructor, so the panel is fully
 * wired to the constraints as soon as it exists.
 */
public class ErrorsPanel extends JPanel
   {
   private static final String NO_LIMIT_LABEL_TITLE = "No Limit";
   private static final String LIMITED_LABEL_TITLE = "Limited";
   private static final String ERROR_CODE_LABEL = "Error Code";
   private static final String START_SENDING_ERRORS_AFTER_LABEL = "Start sending errors after";
   private static final String START_SENDING_ERRORS_PROP_NAME = "startTime";
   private static final String START_SENDING_ERRORS_ERROR_MESSAGE = "Please enter an integer number greater than or equal to 0.";
   private static final String START_SENDING_ERRORS_UNIT = "sec.";
   private static final String DURATION_LABEL = "Duration";
   private static final String DURATION_PROPERTY_NAME = "duration";
   private static final String DURATION_ERROR_MESSAGE_TEXT = "Please enter an integer number greater than or equal to 0.";
   private static final String DURATION_UNIT = "sec.";
   private static final String ERROR_BODY_LABEL_TEXT = "Error Body";

   /**
    * Every listener and handler below reads and writes through constraints.getVirtError(), so the
    * panel holds no copy of the error settings.
    */
   private VirtConstraintsImpl constraints;

   private JRadioButton radioButtonNoLimit;
   private JRadioButton radioButtonLimited;

   private JLabel startSendingErrorAfterTitle;
   private TextField startSendingErrorsAfter;
   private JLabel startSendingErrorAfterUnit;

   private JLabel durationTitle;
   private TextField duration;
   private JLabel durationUnit;

   private JTextArea errorBodyTextArea;
   private JLabel errorBodyTitle;

   /**
    * Holds every listener registered through addModelListener, so removeNotify and addNotify can
    * detach and reattach the same instances.
    */
   private final List<PropertyChangeListener> modelListeners = new ArrayList<PropertyChangeListener>();
   /**
    * True only between removeNotify and the next addNotify; the first addNotify after construction
    * skips reattaching because the constructor already registered the listeners.
    */
   private boolean modelListenersDetached;


   public ErrorsPanel( VirtConstraintsImpl constraints )
      {
      this.constraints = constraints;
      buildUI();
      }

   //==================================================================================================================
   // Methods for UI elements creation
   //==================================================================================================================

   private void buildUI()
      {
      VirtBehaviorViewStyle.verticalStyle( this );

      JPanel errorCodePanel = new JPanel();
      VirtBehaviorViewStyle.elementStyle( errorCodePanel );
      ComboBox codesList = createErrorCodeCombo();
      JPanel codesPanel = new JPanel( new GridLayout() );
      codesPanel.add( codesList );
      errorCodePanel.add( LabelFactory.createBoldLabel( ERROR_CODE_LABEL ) );
      errorCodePanel.add( codesPanel );

      JPanel endlessLimitedPanel = createRadioGroupDurationPanel();
      // Must run after the radio buttons exist; setSelected fires no ActionEvent, so the initial
      // selection does not write endless back into the model.
      configureRadioGroupDurationPanel();


      JPanel durationPanel = createDurationTextFieldPanel();
      // Attaches one enable binding to the duration panel and to each nested JComponent inside it.
      applyEnableDisableBindingsRecursively( durationPanel );

      JPanel errorBodyPanel = new JPanel();
      VirtBehaviorViewStyle.elementStyle( errorBodyPanel );
      errorBodyTitle = LabelFactory.createDefaultLabel( ERROR_BODY_LABEL_TEXT );
      errorBodyTextArea = createErrorBodyTextArea();
      CommonJScrollPane errorBodyScrollTextArea = new CommonJScrollPane( errorBodyTextArea );
      errorBodyPanel.add( errorBodyTitle );
      errorBodyPanel.add( errorBodyScrollTextArea );

      add( errorCodePanel );
      add( createStartSendingErrorsAfterPanel() );
      add( endlessLimitedPanel );
      add( durationPanel );
      add( errorBodyPanel );

      // Registered only after both text fields exist, because this listener dereferences
      // startSendingErrorsAfter and duration without a null check.
      applyPropertyListeners();

      // Runs last so every field is already built when the initial enabled state is applied.
      onErrorCodeUpdate();
      }

   private ComboBox createErrorCodeCombo()
      {
      // The combo model is seeded with the error code currently stored in the model.
      ComboBox errorCodeCombo = ComboBoxFactory.createComboBox( new HttpStatusCodeComboBoxModel(
            constraints.getVirtError().getErrorCode() ) );

      errorCodeCombo.addActionListener( new ActionListener()
      {
      @Override
      public void actionPerformed( ActionEvent e )
         {
         if( e.getSource() instanceof ComboBox )
            {
            // The code is written only when the selection is a CompleteHttpStatus; otherwise the
            // enabled state is refreshed from the unchanged code. For example, selecting a status
            // whose code is 503 stores 503 and enables the controls, since 503 > 200.
            if( ( (ComboBox)e.getSource() ).getSelectedItem() instanceof CompleteHttpStatus )
               {
               int code = ( (CompleteHttpStatus)( ( (ComboBox)e.getSource() ).getSelectedItem() ) ).getStatusCode();
               constraints.getVirtError().setErrorCode( code );
               }

            onErrorCodeUpdate();
            }
         }
      } );

      return errorCodeCombo;
      }

   private JPanel createRadioGroupDurationPanel()
      {
      JPanel panel = new JPanel();
      VirtBehaviorViewStyle.radioGroupStyle( panel );

      durationTitle = LabelFactory.createDefaultLabel( DURATION_LABEL );
      final ButtonGroup radioGroup = new ButtonGroup();
      radioButtonNoLimit = ButtonFactory.createRadioButton( NO_LIMIT_LABEL_TITLE );

      radioButtonNoLimit.addActionListener( new ActionListener()
      {
      @Override
      public void actionPerformed( ActionEvent e )
         {
         // Both radio handlers derive the same endless flag: No Limit selected means endless true,
         // and Limited selected means endless false.
         constraints.getVirtError().setEndless( radioButtonNoLimit.isSelected() );
         updateDurationField();
         }
      } );

      radioButtonLimited = ButtonFactory.createRadioButton( LIMITED_LABEL_TITLE );
      radioButtonLimited.addActionListener( new ActionListener()
      {
      @Override
      public void actionPerformed( ActionEvent e )
         {
         constraints.getVirtError().setEndless( !radioButtonLimited.isSelected() );
         updateDurationField();
         }
      } );

      radioGroup.add( radioButtonNoLimit );
      radioGroup.add( radioButtonLimited );

      panel.add( durationTitle );
      panel.add( radioButtonNoLimit );
      panel.add( radioButtonLimited );
      return panel;
      }

   private void configureRadioGroupDurationPanel()
      {
      // The initial selection mirrors the stored endless flag.
      if( constraints.getVirtError().getEndless() )
         {
         radioButtonNoLimit.setSelected( true );
         }
      else
         {
         radioButtonLimited.setSelected( true );
         }
      }

   private void onErrorCodeUpdate()
      {
      // The check is strict: code 200 disables these controls and 201 enables them. The duration
      // field is left to updateDurationField, which also checks endless.
      boolean isEnabled = constraints.getVirtError().getErrorCode() > 200;

      updateIfPresented( radioButtonLimited, isEnabled );
      updateIfPresented( radioButtonNoLimit, isEnabled );
      updateIfPresented( startSendingErrorAfterTitle, isEnabled );
      updateIfPresented( startSendingErrorsAfter, isEnabled );
      updateIfPresented( startSendingErrorAfterUnit, isEnabled );
      updateIfPresented( durationTitle, isEnabled );
      updateIfPresented( errorBodyTitle, isEnabled );
      updateIfPresented( errorBodyTextArea, isEnabled );
      updateDurationField();
      }

   /**
    * Skips components that are still null, so the update methods can run before buildUI has
    * created every field.
    */
   private void updateIfPresented( JComponent component, boolean propertyValue )
      {
      if( component != null )
         {
         component.setEnabled( propertyValue );
         }
      }

   private void updateDurationField()
      {
      //Update duration textField state itself only then it's included into the parent panel
      boolean isEnabled = constraints.getVirtError().getErrorCode() > 200 &&
            !constraints.getVirtError().getEndless();

      updateIfPresented( duration, isEnabled );
      updateIfPresented( durationUnit, isEnabled );
      }

   private JPanel createStartSendingErrorsAfterPanel()
      {
      startSendingErrorAfterTitle = LabelFactory.createDefaultLabel( START_SENDING_ERRORS_AFTER_LABEL );
      // The field starts with the stored start time, and its value is committed both on the action
      // event and on focus loss.
      startSendingErrorsAfter = VirtBehaviorViewHelper.createTextField( String.valueOf( constraints.getVirtError()
            .getStartTime() ), new ActionListener()
      {
      @Override
      public void actionPerformed( ActionEvent e )
         {
         onStartSendingTextFieldAction();
         }
      } );

      startSendingErrorsAfter.addFocusListener( new FocusAdapter()
      {
      @Override
      public void focusLost( FocusEvent e )
         {
         onStartSendingTextFieldAction();
         }
      } );

      startSendingErrorAfterUnit = LabelFactory.createDefaultLabel( START_SENDING_ERRORS_UNIT );
      return VirtBehaviorViewHelper
            .createTitledTextFieldPanel( startSendingErrorAfterTitle, startSendingErrorsAfter,
                  startSendingErrorAfterUnit );
      }

   private JPanel createDurationTextFieldPanel()
      {
      duration = VirtBehaviorViewHelper.createTextField( String.valueOf( constraints.getVirtError().getDuration() ),
            new ActionListener()
      {
      @Override
      public void actionPerformed( ActionEvent e )
         {
         onDurationTextFieldAction();
         }
      } );

      duration.addFocusListener( new FocusAdapter()
      {
      @Override
      public void focusLost( FocusEvent e )
         {
         onDurationTextFieldAction();
         }
      } );

      durationUnit = LabelFactory.createDefaultLabel( DURATION_UNIT );
      // The title slot gets an empty label because the Duration title is the label in the radio
      // row.
      return VirtBehaviorViewHelper.createTitledTextFieldPanel( LabelFactory.createDefaultLabel( "" ), duration,
            durationUnit );
      }

   private JTextArea createErrorBodyTextArea()
      {
      JTextArea errorBody = new JTextArea();

      errorBody.setBackground( GlobalStyles.TextField.ENABLED_COLOR );
      errorBody.setRows( 10 );
      errorBody.setColumns( 15 );

      // A null response content is shown as a placeholder text instead of an empty area.
      errorBody.setText( constraints.getVirtError().getResponseContent() == null ? "<Set Error Message>" : constraints
            .getVirtError().getResponseContent() );

      errorBody.addFocusListener( new FocusAdapter()
      {
      @Override
      public void focusGained( FocusEvent e )
         {
         // On focus the area is replaced with the stored content, so the placeholder is cleared
         // before any edit.
         if( e.getSource() instanceof JTextArea )
            {
            ( (JTextArea)( e.getSource() ) )
                  .setText( constraints.getVirtError().getResponseContent() );
            }
         }

      @Override
      public void focusLost( FocusEvent e )
         {
         if( e.getSource() instanceof JTextArea )
            {
            JTextArea textArea = ( (JTextArea)( e.getSource() ) );
            // Because focusGained always replaces the text first, the placeholder is never written
            // back to the model on focus loss.
            constraints.getVirtError().setResponseContent( textArea.getText() );
            }
         }
      } );
      errorBody.setAutoscrolls( true );
      // Applies the same above-200 rule as onErrorCodeUpdate, which buildUI later runs again.
      errorBody.setEnabled( constraints.getVirtError().getErrorCode() > 200 );

      return errorBody;
      }

   private void onStartSendingTextFieldAction()
      {
      // The upper bound is Integer.MAX_VALUE, the largest value the int setter below can take.
      // Rejected input is overwritten with the stored value, so typing -5 over a stored 10 leaves
      // the field showing 10.
      if( VirtBehaviorViewHelper.validateAndAssignLong( startSendingErrorsAfter, 0L, Integer.MAX_VALUE,
            START_SENDING_ERRORS_ERROR_MESSAGE ) )
         {
         constraints.getVirtError().setStartTime( Integer.parseInt( startSendingErrorsAfter.getText() ) );
         }
      else
         {
         startSendingErrorsAfter.setText( String.valueOf( constraints.getVirtError().getStartTime() ) );
         }
      }

   private void onDurationTextFieldAction()
      {
      // Same accept-or-revert flow as the start time field, applied to the duration.
      if( VirtBehaviorViewHelper
            .validateAndAssignLong( duration, 0L, Integer.MAX_VALUE, DURATION_ERROR_MESSAGE_TEXT ) )
         {
         constraints.getVirtError().setDuration( Integer.parseInt( duration.getText() ) );
         }
      else
         {
         duration.setText( String.valueOf( constraints.getVirtError().getDuration() ) );
         }
      }

   //==================================================================================================================
   // Bindings for enable/disable components depending on the state of another components 
   //==================================================================================================================

   private void applyEnableDisableBindingsRecursively( final JComponent component )
      {
      // Each listener captures its own component; the errorCode and endless branches compute the
      // same condition, so either change recomputes the enabled state from both current values.
      addModelListener( new PropertyChangeListener()
      {
      @Override
      public void propertyChange( PropertyChangeEvent evt )
         {
         if( evt.getPropertyName().equals( "errorCode" ) )
            {
            boolean isEnabled = !constraints.getVirtError().getEndless() && constraints.getVirtError().getErrorCode() > 200;
            component.setEnabled( isEnabled );
            }
         else if( evt.getPropertyName().equals( "endless" ) )
            {
            boolean isEnabled = constraints.getVirtError().getErrorCode() > 200 &&
                  !constraints.getVirtError().getEndless();
            component.setEnabled( isEnabled );
            }
         }
      } );

      // Recursion covers nested containers, so labels and fields inside sub-panels get their own
      // binding.
      for( Component c : component.getComponents() )
         {
         if( c instanceof JComponent )
            {
            applyEnableDisableBindingsRecursively( (JComponent)c );
            }
         }
      }

   //==================================================================================================================
   // General listeners
   //==================================================================================================================

   private void addModelListener( PropertyChangeListener listener )
      {
      // Listeners must be added through this method so that removeNotify also detaches them.
      modelListeners.add( listener );
      constraints.addPropertyChangeListener( listener );
      }

   @Override
   public void addNotify()
      {
      super.addNotify();
      // Model changes made while detached were missed, so after reattaching, both text fields and
      // the enabled state are reloaded from the model.
      if( modelListenersDetached )
         {
         for( PropertyChangeListener listener : modelListeners )
            {
            constraints.addPropertyChangeListener( listener );
            }
         modelListenersDetached = false;
         startSendingErrorsAfter.setText( String.valueOf( constraints.getVirtError().getStartTime() ) );
         duration.setText( String.valueOf( constraints.getVirtError().getDuration() ) );
         onErrorCodeUpdate();
         }
      }

   @Override
   public void removeNotify()
      {
      // Detaches before calling super and sets the flag so the next addNotify knows to reattach.
      for( PropertyChangeListener listener : modelListeners )
         {
         constraints.removePropertyChangeListener( listener );
         }
      modelListenersDetached = true;
      super.removeNotify();
      }

   private void applyPropertyListeners()
      {
      // Keeps the two text fields in step when startTime or duration is changed in the model,
      // including by the field handlers themselves.
      addModelListener( new PropertyChangeListener()
      {
      @Override
      public void propertyChange( PropertyChangeEvent evt )
         {
         if( evt.getPropertyName().equals( START_SENDING_ERRORS_PROP_NAME ) )
            {
            startSendingErrorsAfter.setText( String.valueOf( constraints.getVirtError().getStartTime() ) );
            }
         else if( evt.getPropertyName().equals( DURATION_PROPERTY_NAME ) )
            {
            duration.setText( String.valueOf( constraints.getVirtError().getDuration() ) );
            }
         }
      } );
      }

   }
