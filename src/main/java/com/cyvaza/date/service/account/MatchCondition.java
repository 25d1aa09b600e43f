package com.cyvaza.date.service.account;

/**
 * The user's saved match condition. UserInfo holds it and prints it in toString(); nothing fills
 * it yet.
 */
public class MatchCondition
{
}
