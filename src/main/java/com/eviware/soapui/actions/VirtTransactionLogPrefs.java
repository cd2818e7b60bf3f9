package com.eviware.soapui.actions;

/**
 * Keys of the global settings for virts: the size of the transaction log and the conditional
 * match options. Each key is "VirtTransactionLogPrefs@" followed by the setting name.
 */
public class VirtTransactionLogPrefs
{
	/** Most transactions a virt's log keeps (a long; 0 or less keeps none). */
	public static final String LIMIT = VirtTransactionLogPrefs.class.getSimpleName() + '@' + "transaction-log-limit";

	public static final String CONDITIONAL_MATCH_MAGIC_STRINGS_TYPE_CASTING = VirtTransactionLogPrefs.class.getSimpleName() + '@'
			+ "conditional-match-magic-strings-type-casting";

	public static final String DEFAULT_RESPONSE_PER_SIGNATURE = VirtTransactionLogPrefs.class.getSimpleName() + '@'
			+ "default-response-per-signature";
}
