/*
 * Stand-in for the Baidu statistics SDK's SendStrategyEnum, which no registry serves.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
