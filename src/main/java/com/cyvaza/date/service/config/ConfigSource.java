/*
 * Read-only string settings by key; getString is an alias of getValue.
 */
package com.cyvaza.date.service.config;

public abstract interface ConfigSource
{
    public abstract String getValue(String paramString);

    public default String getString(String paramString)
    {
        return getValue(paramString);
    }
}
