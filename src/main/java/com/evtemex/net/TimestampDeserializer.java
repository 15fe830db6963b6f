package com.evtemex.net;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.sql.Timestamp;

/**
 * Deserializes timestamp values (UNIX timestamp expressed in seconds) to actual
 * {@link Timestamp} objects, using the standard Java implementation.
 */
public class TimestampDeserializer implements JsonDeserializer<Timestamp> {

	@Override
	public Timestamp deserialize(JsonElement je, Type type, JsonDeserializationContext ctx) {

		// Accepts JSON numbers or numeric strings; fractional or non-numeric text throws
		// NumberFormatException.
		long seconds = Long.parseLong(je.getAsString());

		// Timestamp takes milliseconds, so 1500 seconds becomes 1500000.
		return new Timestamp(seconds * 1000L);
	}
}
