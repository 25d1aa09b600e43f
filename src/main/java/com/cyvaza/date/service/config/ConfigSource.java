package com.cyvaza.date.service.config;

public abstract interface ConfigSource
{
    public abstract String getValue(String paramString);
}
