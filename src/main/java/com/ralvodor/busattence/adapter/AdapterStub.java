/*
 * Empty package-private class with no members.
 */
package com.ralvodor.busattence.adapter;

class AdapterStub {
}
