/*
 * Holds one shared Jackson ObjectMapper with a module that routes HttpVirtResponse through
 * HttpVirtResponseJsonSerializer, and offers static read and write helpers on it. The filtered
 * writers build a new filter provider on each call from alternating id and filter arguments.
 */
package com.welvitro.servicev.resources.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.PropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.welvitro.servicev.model.http.HttpVirtResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class JsonMapper
{
	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Static initializers run in textual order, so this block runs after the mapper field is
	 * assigned and getMapper returns the live mapper here.
	 */
	static
	{
		SimpleModule module = new SimpleModule("Svp Module");
		module.addSerializer(HttpVirtResponse.class, new HttpVirtResponseJsonSerializer());
		getMapper().registerModule(module);
	}

	public static <T> T readObject(Reader reader, Class<T> clazz) throws IOException
	{
		return mapper.readValue(reader, clazz);
	}

	public static void writeObject(Writer writer, Object object) throws IOException
	{
		mapper.writeValue(writer, object);
	}

	public static void writeFilteredObject(Writer writer, Object object, Object... mixedFilter) throws IOException
	{
		SimpleFilterProvider filterProvider = new SimpleFilterProvider();
		// mixedFilter holds id, filter pairs, so ("a", f1, "b", f2) registers two filters. An odd
		// count overruns the array, and anything other than a PropertyFilter at an odd index fails
		// the cast.
		for( int i = 0; i < mixedFilter.length; i += 2 )
		{
			filterProvider.addFilter(String.valueOf(mixedFilter[i]),(PropertyFilter) mixedFilter[i + 1]); // cast to support PropertyFilter interface
		}

		// writer(filterProvider) makes a separate ObjectWriter, so the filters apply to this call
		// only and the shared mapper stays unchanged.
		mapper.writer(filterProvider).writeValue(writer, object);
	}

	public static void writeObject(OutputStream outputStream, Object object) throws IOException
	{
		mapper.writeValue(outputStream, object);
	}

	public static void writeFilteredValue(OutputStream outputStream, Object object, Object... mixedFilter) throws IOException
	{
		SimpleFilterProvider filterProvider = new SimpleFilterProvider();
		for( int i = 0; i < mixedFilter.length; i += 2 )
		{
			filterProvider.addFilter(String.valueOf(mixedFilter[i]),(PropertyFilter) mixedFilter[i + 1]); // cast to support PropertyFilter interface
		}

		mapper.writer(filterProvider).writeValue(outputStream, object);
	}

	public static ObjectMapper getMapper()
	{
		return mapper;
	}
}
