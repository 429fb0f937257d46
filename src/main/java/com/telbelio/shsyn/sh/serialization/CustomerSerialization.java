/*
 * Registers a Jackson String serializer through Spring Boot's @JsonComponent. When the serializer
 * is handed null it writes an empty JSON string; otherwise it writes the text unchanged.
 */
package com.telbelio.shsyn.sh.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.springframework.boot.jackson.JsonComponent;

@JsonComponent
public class CustomerSerialization {
    public static class StringSerialize extends JsonSerializer<String> {
        @Override
        public void serialize(String s, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
            if(s==null) {
                jsonGenerator.writeObject("");
            } else {
                jsonGenerator.writeString(s);
            }
        }

    }
}
