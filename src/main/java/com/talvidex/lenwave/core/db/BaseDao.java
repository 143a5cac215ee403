/*
 * Empty base class that both notification DAOs extend; it declares no members.
 */
package com.talvidex.lenwave.core.db;

public class BaseDao {
}
