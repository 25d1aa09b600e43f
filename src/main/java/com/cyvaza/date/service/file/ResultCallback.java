package com.cyvaza.date.service.file;

/**
 * No methods; instances are only stored and passed along.
 */
public interface ResultCallback 
{
	
}
