/*
 * A Gson factory that supplies StringNullAdapter only for String values and leaves every other
 * type to Gson's remaining adapters.
 */
package com.dorbeDor.Gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class NullStringToEmptyAdapterFactory implements TypeAdapterFactory 
{
    @Override
    @SuppressWarnings("unchecked")
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) 
    {
        Class<T> rawType = (Class<T>) type.getRawType();
        if (rawType != String.class) 
        {
            // Returning null tells Gson this factory declines the type.
            return null;
        }
        return (TypeAdapter<T>) new StringNullAdapter();
    }
}
