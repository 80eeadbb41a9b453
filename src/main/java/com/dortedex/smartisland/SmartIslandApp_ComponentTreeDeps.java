/*
 * Empty final class with no members; it holds no state and runs no code.
 */
package com.dortedex.smartisland;

public final class SmartIslandApp_ComponentTreeDeps {
}
