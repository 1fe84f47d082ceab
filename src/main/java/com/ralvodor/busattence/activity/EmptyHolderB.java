/*
 * Empty package-private class with no members or behaviour.
 */
package com.ralvodor.busattence.activity;

class EmptyHolderB {
}
