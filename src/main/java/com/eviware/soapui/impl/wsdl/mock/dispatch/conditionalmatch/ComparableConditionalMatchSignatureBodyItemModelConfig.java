/*
 * Wraps a signature body item so that ordering, equality and hashing all use the same three
 * fields: name, then path, then type. This keeps compareTo consistent with equals for sorted and
 * hashed collections. The child items are ignored, so two items that differ only in their children
 * count as the same.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchSignatureBodyItemModelConfig;

import java.util.Comparator;
import java.util.Objects;

/**
 * A body item of a conditional-match signature compared and hashed by its name, path and type
 * (not by its children), so signatures can be sorted and compared independent of item order.
 */
public record ComparableConditionalMatchSignatureBodyItemModelConfig(ConditionalMatchSignatureBodyItemModelConfig bodyItemModelConfig)
		implements Comparable<ComparableConditionalMatchSignatureBodyItemModelConfig> {
	/**
	 * Name decides first, then path, then type: items named "a" and "b" are ordered by name alone.
	 * String.valueOf makes a null field sort as the text "null" instead of throwing.
	 */
	private static final Comparator<ComparableConditionalMatchSignatureBodyItemModelConfig> ORDER = Comparator
			.comparing((ComparableConditionalMatchSignatureBodyItemModelConfig item) -> String.valueOf(item.bodyItemModelConfig.getName()))
			.thenComparing(item -> String.valueOf(item.bodyItemModelConfig.getPath()))
			.thenComparing(item -> String.valueOf(item.bodyItemModelConfig.getType()));

	@Override
	public int compareTo(ComparableConditionalMatchSignatureBodyItemModelConfig other) {
		return ORDER.compare(this, other);
	}

	@Override
	public boolean equals(Object o) {
		// A null argument or another type fails the pattern test, so the method returns false.
		if (!(o instanceof ComparableConditionalMatchSignatureBodyItemModelConfig other)) {
			return false;
		}
		return Objects.equals(bodyItemModelConfig.getName(), other.bodyItemModelConfig.getName())
				&& Objects.equals(bodyItemModelConfig.getPath(), other.bodyItemModelConfig.getPath())
				&& Objects.equals(bodyItemModelConfig.getType(), other.bodyItemModelConfig.getType());
	}

	@Override
	public int hashCode() {
		// The hash covers exactly the fields equals compares, so equal items always share a hash
		// code.
		return Objects.hash(bodyItemModelConfig.getName(), bodyItemModelConfig.getPath(), bodyItemModelConfig.getType());
	}
}
