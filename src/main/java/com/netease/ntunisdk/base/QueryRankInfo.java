/*
 * An empty class with no fields, methods or constructor of its own.
 */
package com.netease.ntunisdk.base;

public class QueryRankInfo {
}
