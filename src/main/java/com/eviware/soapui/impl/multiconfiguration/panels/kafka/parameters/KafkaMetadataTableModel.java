/*
 * Table model for Kafka metadata parameters that edits rows in place and keeps each name-and-type
 * pair unique. getValueAt maps columns to name, type name and value. setValueAt builds an edited
 * copy, may rename it when its type becomes KAFKA, and rejects collisions. It then copies the
 * result into the stored parameter and fires a cell update. Only Key and Partition are valid KAFKA
 * names, and getAvailableNames picks those that no KAFKA row uses yet. With a publisher step,
 * every table change resets the list from the step's producer parameters.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters;

import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaMetadataParameter;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaParameterType;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaPublisherStep;
import com.eviware.soapui.impl.multiconfiguration.panels.parameters.BaseMetadataTableModel;
import com.eviware.soapui.impl.multiconfiguration.panels.parameters.BaseParamsTableColumns;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class KafkaMetadataTableModel extends BaseMetadataTableModel<KafkaMetadataParameter> {
    private static final String PARAMETER_TITLE = "Parameter";
    private static final String KEY_VALUE = "Key";
    private static final String PARTITION_VALUE = "Partition";

    public KafkaMetadataTableModel(List<KafkaMetadataParameter> metadataParameters, boolean readOnly) {
        this(metadataParameters, null, readOnly);
    }

    public KafkaMetadataTableModel(List<KafkaMetadataParameter> metadataParameters, KafkaCommonStep step, boolean readOnly) {
        super(metadataParameters, readOnly);
        if (step instanceof KafkaPublisherStep) {
            KafkaPublisherStep publisherStep = (KafkaPublisherStep) step;
            // Only a KafkaPublisherStep gets this listener; a null step or any other step type
            // leaves the given list alone.
            addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    setMetaDataParameters(publisherStep.getProducerParameters());
                }
            });
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Every column other than NAME and TYPE reads the value.
        BaseParamsTableColumns tableColumn = BaseParamsTableColumns.of(column);
        KafkaMetadataParameter param = metadataParameters.get(row);

        switch (tableColumn) {
            case NAME:
                return param.getName();
            case TYPE:
                return param.getType().getName();
            default:
                return param.getValue();
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        BaseParamsTableColumns tableColumn = BaseParamsTableColumns.of(column);
        KafkaMetadataParameter oldParam = metadataParameters.get(row);
        boolean isValueChanged = false;
        // Edits go to a copy, so the stored row stays unchanged if the edit is rejected below.
        KafkaMetadataParameter newParam = new KafkaMetadataParameter(oldParam.getName(), oldParam.getType(),
                oldParam.getValue());

        switch (tableColumn) {
            case NAME:
                newParam.setName((String) value);
                break;
            case TYPE:
                // An unknown type name falls back to HEADER.
                newParam.setType(KafkaParameterType.get((String) value, KafkaParameterType.HEADER));

                if (newParam.getType().equals(KafkaParameterType.KAFKA)) {
                    // The row's current name is checked, so a type change renames the row only
                    // when that name doesn't work for KAFKA.
                    String kafkaName = oldParam.getName();
                    boolean nameAppliesForKafkaDuplication = Arrays.stream(getNameValidValuesForKafkaType()).filter(name -> name.equals(kafkaName))
                            .findFirst().isPresent();
                    boolean isParamDuplicated = metadataParameters.stream().anyMatch(parameter ->
                            parameter != oldParam
                                    && StringUtils.sameString(parameter.getName(), kafkaName)
                                    && parameter.getType() == KafkaParameterType.KAFKA
                    );

                    // Example: a row named foo is switched to KAFKA while another KAFKA row is
                    // named Key, so this row becomes Partition. If both Key and Partition are
                    // taken, the name stays as it was.
                    if (StringUtils.isNullOrEmpty(kafkaName) || !nameAppliesForKafkaDuplication || isParamDuplicated) {
                        List<String> possibleName = getAvailableNames(KafkaParameterType.KAFKA,
                                getNameValidValuesForKafkaType());
                        if (!possibleName.isEmpty()) {
                            newParam.setName(possibleName.get(0));
                        }
                    }
                }

                break;
            default: {
                newParam.setValue((String) value);
                isValueChanged = true;
            }
        }

        // Nothing changed, so no event is fired.
        if (StringUtils.sameString(oldParam.getName(), newParam.getName())
            && oldParam.getType() == newParam.getType() && !isValueChanged) {
            return;
        }

        // The stored row still has its old name or type here, so it can't match itself. Value-only
        // edits skip this check.
        if (metadataParameters.stream().anyMatch(
                parameter -> StringUtils.sameString(parameter.getName(), newParam.getName()) &&
                        parameter.getType() == newParam.getType()) && !isValueChanged
        ) {
            UISupport.showErrorMessage("Unable to edit the parameter. The parameter name already exists.");
            return;
        }

        // The edit is written into the existing object, so the list keeps the same instance.
        oldParam.setName(newParam.getName());
        oldParam.setType(newParam.getType());
        oldParam.setValue(newParam.getValue());
        // Only the edited cell is reported, even when a type change also renamed the row.
        fireTableCellUpdated(row, column);
    }

    @Override
    public void addDefaultTableParameter() {
        // New rows start as HEADER with a name from getUniqueParamName.
        addMetadataParameter(new KafkaMetadataParameter(getUniqueParamName(), KafkaParameterType.HEADER, null));
    }

    public String[] getNameValidValuesForKafkaType() {
        // A new array is built on each call, so a caller can change it without affecting later
        // calls.
        return new String[]{
                KEY_VALUE,
                PARTITION_VALUE
        };
    }

    private List<String> getAvailableNames(KafkaParameterType type, String[] allValues) {
        // List.contains compares names case-sensitively. The order of allValues is kept, so Key is
        // chosen before Partition.
        List<String> namesForType = getMetadataParameters().stream().filter(parameter -> parameter.getType() == type)
                .map(p -> p.getName()).collect(Collectors.toList());

        return Arrays.stream(allValues).filter(name -> !namesForType.contains(name)).collect(Collectors.toList());
    }
}
