/*
 * Keeps a REST request's metadata parameters as a list in sync with the request's config. The
 * constructor loads the parameter entries and their types from the config. When the editing table
 * changes, tableChanged replaces the list, and saveToConfig writes names, values and types back
 * and sets every HEADER entry as a request header. Property listener callbacks forward renames and
 * value changes to the request's parameter holder.
 */
package com.eviware.soapui.impl.multiconfiguration.rest;

import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.config.StringToStringMapConfig;
import com.eviware.soapui.impl.multiconfiguration.panels.rest.RestMetadataTableModel;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.support.RestParamsPropertyHolder;
import com.eviware.soapui.impl.rest.support.RestRequestParamsPropertyHolder;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyListener;
import com.eviware.soapui.support.types.StringToStringMap;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class RestMetadataParametersHolder implements TestPropertyListener, TableModelListener {
   private final RestRequest request;
   private final List<RestMetadataParameter> parameters = new ArrayList<>();
   private final RestRequestParamsPropertyHolder paramsHolder;

   public RestMetadataParametersHolder(RestRequest request) {
      this.request = request;
      // The request's params must be a RestRequestParamsPropertyHolder. changeStyle,
      // getParameterAt and the property callbacks all go through it.
      this.paramsHolder = (RestRequestParamsPropertyHolder) request.getParams();

      loadParameters();
   }

   private void loadParameters() {
      if (request == null)
         return;

      RestRequestConfig requestConfig = (RestRequestConfig) request.getConfig();

      List<StringToStringMapConfig.Entry> parametersList = requestConfig.getParameters()
            .getEntryList();
      if (parametersList.size() > 0) {
         // Types are stored as a separate XML map keyed by parameter name. Each entry's type is
         // looked up by its key and upper-cased to an enum name; for example, "header" becomes
         // HEADER. A name that matches no constant makes valueOf throw IllegalArgumentException.
         StringToStringMap map = StringToStringMap.fromXml(requestConfig.getParametersType());

         for (StringToStringMapConfig.Entry param : parametersList) {
            String key = param.getKey();
            String value = param.getValue();

            RestParameterType type = RestParameterType.valueOf(map.get(key).toUpperCase());
            this.parameters.add(new RestMetadataParameter(key, type, value));
         }
      }
   }

   public List<RestMetadataParameter> getParameters() {
      // Returns the live list, not a copy, so callers see the contents replaced by
      // fireParametersUpdated.
      return parameters;
   }

   @Override
   public void tableChanged(TableModelEvent e) {
      // The event source must be a RestMetadataTableModel. Every table edit rewrites the whole
      // parameter list and config.
      fireParametersUpdated(((RestMetadataTableModel) e.getSource()).getMetadataParameters());
   }

   public void changeStyle(String name, RestParameterType type) {
      if(paramsHolder.hasProperty(name)) {
         // Maps the parameter type name to a ParameterStyle by upper-casing it. Names absent from
         // the holder are ignored.
         paramsHolder.getProperty(name).setStyle(RestParamsPropertyHolder.ParameterStyle.valueOf(type.getName().toUpperCase()));
      }
   }

   public TestProperty getParameterAt(int index) {
      // The index refers to the request's parameter holder, not to the list in this class.
      return paramsHolder.getPropertyAt(index);
   }

   public void fireParametersUpdated(List<RestMetadataParameter> params) {
      parameters.clear();
      parameters.addAll(params);

      saveToConfig();
   }

   /**
    * Rebuilds all three maps from scratch, so removed or renamed parameters vanish from the config
    * and from the request headers. If two parameters share a name, the later one's value and type
    * overwrite the earlier one in every map.
    */
   private void saveToConfig() {
      RestRequestConfig requestConfig = (RestRequestConfig) request.getConfig();
      StringToStringMap parametersMap = new StringToStringMap();
      StringToStringMap parametersTypeMap = new StringToStringMap();
      StringToStringMap headersToDispatchMap = new StringToStringMap();
      for(RestMetadataParameter metadataParameter : parameters) {
         parametersMap.put(metadataParameter.getName(), metadataParameter.getValue());
         parametersTypeMap.put(metadataParameter.getName(), metadataParameter.getType().getName());

         if(metadataParameter.getType() == RestParameterType.HEADER) {
            headersToDispatchMap.put(metadataParameter.getName(), metadataParameter.getValue());
         }
      }
      // The header map holds only HEADER-typed entries. For example, parameters a (HEADER) and b
      // (QUERY) yield request headers {a}, while the config stores both.
      request.setRequestHeaders(headersToDispatchMap);
      requestConfig.setParameters(parametersMap.toXmlConfig());
      requestConfig.setParametersType(parametersTypeMap.toXmlConfig());
   }

   @Override
   public void propertyAdded(String name) {
   }

   @Override
   public void propertyRemoved(String name) {
   }

   @Override
   public void propertyRenamed(String oldName, String newName) {
      // Renames and value changes are forwarded to the request's params. Adds, removals and moves
      // are ignored here.
      paramsHolder.propertyRenamed(oldName, newName);
   }

   @Override
   public void propertyValueChanged(String name, String oldValue, String newValue) {
      // The named property must exist in the holder, since its result is used without a check.
      paramsHolder.getProperty(name).setValue(newValue);
   }

   @Override
   public void propertyMoved(String name, int oldIndex, int newIndex) {
   }
}
