package com.welvitro.servicev.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.ser.ZonedDateTimeSerializer;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * ObjectMapper which provides {@see HttpVirtResponseJsonSerializer} capability.
 */
public class HttpVirtResponseJsonMapper {

    private HttpVirtResponseJsonMapper() {
    }

    /**
     * Single shared instance; every setting below is applied once when the class loads, so callers
     * always receive the fully configured mapper.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        //The default jackson serializers for java.util.Date and java.time.ZonedDateTime serializes date as a long value in milliseconds.
        //It is not really user friendly so we switch written Dates to string with ISO-8601 format.
        JavaTimeModule module = new JavaTimeModule();
        // ZonedDateTime values are written with their offset and zone ID in ISO text rather than
        // as epoch numbers.
        module.addSerializer(ZonedDateTime.class, new ZonedDateTimeSerializer(DateTimeFormatter.ISO_ZONED_DATE_TIME));
        mapper.registerModule(module);
        // With timestamps off, other java.time types handled by this module are also written as
        // text, not as numbers.
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

        SimpleModule svpModule = new SimpleModule("Svp Module");
        svpModule.addSerializer(HttpVirtResponse.class, new HttpVirtResponseJsonSerializer());
        // getMapper() returns the same field, so this module joins the mapper configured above.
        getMapper().registerModule(svpModule);
    }

    public static ObjectMapper getMapper() {
        return mapper;
    }
}
