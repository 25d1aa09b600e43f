package com.cyvaza.date.service.account;

/**
 * The user's saved search condition. UserInfo holds it and prints it in toString(); nothing fills
 * it yet.
 */
public class SearchCondition
{
}
