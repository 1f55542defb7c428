/*
 * Empty final class with no members, state or behavior.
 */
package com.lanmedex.miorders;

public final class MiOrdersApplication_ComponentTreeDeps {
}
