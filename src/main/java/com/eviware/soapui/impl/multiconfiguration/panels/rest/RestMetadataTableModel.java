/*
 * Table model for REST metadata parameters that works in two modes. The response mode wraps a
 * plain list. The request mode copies a holder's parameters and registers the holder as a table
 * listener. For an edit, setValueAt builds a modified copy of the row and checks it against the
 * other rows. It then reports the change to the holder as a rename, value change or style change,
 * and only then writes the new fields into the original parameter.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.rest;

import com.eviware.soapui.impl.multiconfiguration.panels.parameters.BaseMetadataTableModel;
import com.eviware.soapui.impl.multiconfiguration.panels.parameters.BaseParamsTableColumns;
import com.eviware.soapui.impl.multiconfiguration.rest.RestMetadataParameter;
import com.eviware.soapui.impl.multiconfiguration.rest.RestMetadataParametersHolder;
import com.eviware.soapui.impl.multiconfiguration.rest.RestParameterType;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;

import java.util.List;
import java.util.Objects;

public class RestMetadataTableModel
        extends BaseMetadataTableModel<RestMetadataParameter> {

    /**
     * Assigned only by the request constructor. setValueAt notifies it on every accepted edit, so
     * editable models must be built from a holder.
     */
    private RestMetadataParametersHolder parametersHolder;

    /**
     * REST Response
     */
    public RestMetadataTableModel(List<RestMetadataParameter> metadataParameters, boolean isEditable) {
        super(metadataParameters, isEditable);
    }

    /**
     * REST Request
     */
    public RestMetadataTableModel(RestMetadataParametersHolder holder, boolean isEditable) {
        super(null, isEditable);
        parametersHolder = holder;
        // The holder receives every table event this model fires, including the cell updates and
        // data changes.
        addTableModelListener(parametersHolder);
        // The parameter objects are copied into the model's own list, so row additions and
        // removals here leave the holder's list untouched. In-place edits still reach the shared
        // objects.
        addParameters(holder.getParameters());
    }

    private void addParameters(List<RestMetadataParameter> restMetadataParameters) {
        metadataParameters.addAll(restMetadataParameters);
    }

    @Override
    public void addDefaultTableParameter() {
        String uniqueParamName = getUniqueParamName();
        // New rows always start as QUERY parameters with a null value.
        RestMetadataParameter restMetadataParameter = new RestMetadataParameter(uniqueParamName, RestParameterType.QUERY, null);
        addMetadataParameter(restMetadataParameter);
    }

    @Override
    public Object getValueAt(int row, int column) {
        BaseParamsTableColumns type = BaseParamsTableColumns.of(column);
        RestMetadataParameter restMetadataParameter = metadataParameters.get(row);
        switch (type) {
            case NAME:
                return restMetadataParameter.getName();
            case TYPE:
                return restMetadataParameter.getType().getName();
            default:
                return restMetadataParameter.getValue();
        }
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        BaseParamsTableColumns type = BaseParamsTableColumns.of(column);
        RestMetadataParameter original = metadataParameters.get(row);
        boolean onlyValueChanged = false;
        // Changes are made on a copy so that a rejected edit leaves the original parameter
        // untouched.
        RestMetadataParameter modified = new RestMetadataParameter(original.getName(), original.getType(), original.getValue());
        switch (type) {
            case NAME:
                modified.setName((String) aValue);
                break;
            case TYPE:
                // A type name that RestParameterType does not recognise falls back to HEADER.
                modified.setType(RestParameterType.get((String) aValue, RestParameterType.HEADER));
                break;
            default:
                // Value edits bypass both checks below, so duplicate names are checked only when a
                // name or type changes.
                onlyValueChanged = true;
                modified.setValue((String) aValue);

        }
        // Example: retyping "id" over "id" without changing the type returns silently, with no
        // event.
        if (isNotChanged(original, modified) && !onlyValueChanged) {
            return;
        }
        // Because the copy differs from its own row, any match is another row. Example: renaming
        // "id"/QUERY to "page" while a "page"/QUERY row exists shows the error, but "page"/HEADER
        // would be accepted.
        if (isEqualsCurrentTypeParameter(modified) && !onlyValueChanged) {
            UISupport.showErrorMessage(EQUALS_METADATA_PARAMETERS_ERROR);
            return;
        }
        // The holder is notified before the original is overwritten, because notifyHolderOfChange
        // compares the old fields with the new ones.
        notifyHolderOfChange(original, modified);
        original.setName(modified.getName());
        original.setType(modified.getType());
        original.setValue(modified.getValue());
        fireTableCellUpdated(row, column);
    }


    private void notifyHolderOfChange(RestMetadataParameter original, RestMetadataParameter modified) {
        String originalName = original.getName();
        String newName = modified.getName();

        String originalValue = original.getValue();
        String newValue = modified.getValue();

        RestParameterType originalType = original.getType();
        RestParameterType newType = modified.getType();

        // At most one notification is sent, checked in the order name, value, type. Each edit
        // touches one column, so only one of these can differ.
        if (!originalName.equals(newName)) {
            parametersHolder.propertyRenamed(originalName, newName);
        } else if (!Objects.equals(originalValue, newValue)) {
            parametersHolder.propertyValueChanged(originalName, originalValue, newValue);
        } else if (originalType != newType) {
            parametersHolder.changeStyle(originalName, newType);
        }
    }

    private boolean isNotChanged(RestMetadataParameter original, RestMetadataParameter modified) {
        return StringUtils.sameString(original.getName(), modified.getName()) && original.getType() == modified.getType();
    }

    private boolean isEqualsCurrentTypeParameter(RestMetadataParameter modified) {
        return metadataParameters.stream().anyMatch(item -> StringUtils.sameString(item.getName(), modified.getName()) && item.getType() == modified.getType());
    }

}
