/*
 * Holds a where-clause text fragment and the named values its placeholders take, for
 * BindWhereClause to apply to a statement.
 */
package com.welvitro.virtserver.db.dao.whereclause;

import java.util.HashMap;
import java.util.Map;

public class WhereClause
{
	private final Map<String, Object> queryParams = new HashMap<>();
	private String preparedString;

	public void setQueryParam(String fieldName, Object bindValue)
	{
		// Setting the same field name again replaces its earlier value.
		queryParams.put(fieldName, bindValue);
	}

	public Map<String, Object> getQueryParams()
	{
		return queryParams;
	}

	public String getPreparedString()
	{
		return preparedString;
	}

	public void setPreparedString(String preparedString)
	{
		this.preparedString = preparedString;
	}
}
