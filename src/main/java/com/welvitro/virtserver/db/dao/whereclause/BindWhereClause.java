/*
 * Lets a DAO method parameter annotated with @BindWhereClause supply a WhereClause, whose text
 * becomes the statement attribute "where" while each of its named values is bound on the
 * statement.
 */
package com.welvitro.virtserver.db.dao.whereclause;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.sqlobject.Binder;
import org.skife.jdbi.v2.sqlobject.BinderFactory;
import org.skife.jdbi.v2.sqlobject.BindingAnnotation;

@BindingAnnotation(BindWhereClause.WhereClauseBinderFactory.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface BindWhereClause
{
	class WhereClauseBinderFactory implements BinderFactory
	{

		@Override
		public Binder build(Annotation annotation)
		{
			return (q, bindWhereClause, whereClause) ->
			{
				BindWhereClause whereClause1 = (BindWhereClause) bindWhereClause;

				// The annotated argument must be a WhereClause, or this cast throws
				// ClassCastException.
				WhereClause clause = (WhereClause) whereClause;
				q.define("where", clause.getPreparedString());
				// Each map key becomes a named binding, so keys must match placeholder names in
				// the prepared string.
				clause.getQueryParams().keySet().forEach(s -> q.bind(s, clause.getQueryParams().get(s)));
			};
		}

	}
}
