/*
 * Table model whose rows come from a list of metadata parameters rather than from
 * DefaultTableModel's own row storage. Row count, removal and additions all go through that list,
 * while column names and classes come from BaseParamsTableColumns. Subclasses supply cell access
 * and the default row. One flag decides whether any cell can be edited.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.parameters;

import com.eviware.soapui.impl.multiconfiguration.BaseMetadataParameter;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.swing.table.DefaultTableModel;

public abstract class BaseMetadataTableModel<T extends BaseMetadataParameter> extends DefaultTableModel {
    protected static final String EQUALS_METADATA_PARAMETERS_ERROR = "Unable to edit the parameter. The parameter name already exists.";
    private static final String DEFAULT_PARAMETER_NAME = "Parameter";
    protected List<T> metadataParameters;
    protected boolean isEditable;

    public BaseMetadataTableModel(List<T> metadataParameters, boolean isEditable) {
        // A null list is replaced by a new empty ArrayList so that later add and addAll calls have
        // a mutable list.
        this.metadataParameters = metadataParameters == null ? new ArrayList<>() : metadataParameters;
        this.isEditable = isEditable;

        initColumns();
    }

    /**
     * Replaces the list without firing an event, so the caller must fire a change afterwards, as
     * RestResponsePanel does.
     */
    public void setMetaDataParameters(List<T> metaDataParameters) {
        this.metadataParameters = metaDataParameters;
    }

    public void addMetadataParameter(T metaDataParameter) {
        if (metaDataParameter == null) {
            return;
        }
        // A parameter already in the list (by equals) is not added twice, but the data-changed
        // event still fires.
        if (!metadataParameters.contains(metaDataParameter)) {
            metadataParameters.add(metaDataParameter);
        }
        fireTableDataChanged();
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return BaseParamsTableColumns.of(columnIndex).getClazz();
    }

    @Override
    public String getColumnName(int column) {
        return BaseParamsTableColumns.of(column).getName();
    }

    @Override
    public int getRowCount() {
        // A null list, possible after setMetaDataParameters(null), counts as zero rows.
        return metadataParameters == null ? 0 : metadataParameters.size();
    }

    protected void initColumns() {
        for (BaseParamsTableColumns type : BaseParamsTableColumns.values()) {
            // Registering the names with DefaultTableModel makes getColumnCount equal the number
            // of BaseParamsTableColumns constants.
            addColumn(type.getName());
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return isEditable;
    }

    @Override
    public void removeRow(int row) {
        // The int argument selects List.remove(int), so the row is removed by position, not by
        // value.
        metadataParameters.remove(row);
        fireTableRowsDeleted(row, row);
    }

    @Nonnull
    public List<T> getMetadataParameters() {
        // Builds a new list without parameters whose names lack content; such rows stay in the
        // table but are dropped here.
        return metadataParameters.stream()
                .filter(p -> StringUtils.hasContent(p.getName()))
                .collect(Collectors.toList());
    }

    public abstract void addDefaultTableParameter();

    public String getUniqueParamName() {
        // Only named parameters are compared. "Parameter" is returned as is unless one already has
        // that name, in which case ModelItemNamer adds a number suffix.
        return ModelItemNamer.createName(DEFAULT_PARAMETER_NAME, getMetadataParameters().stream()
                        .map(BaseMetadataParameter::getName)
                        .collect(Collectors.toList()),
                ModelItemNamer.NumberSuffixStrategy.SUFFIX_WHEN_CONFLICT_FOUND);
    }

}
