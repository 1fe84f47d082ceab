/*
 * Holds one resolved address, its store time in milliseconds, and a TTL that HostResolver compares
 * in seconds.
 */
package com.ralvodor.http;

class DnsEntry {
    String value;
    long timestamp;
    int ttl;

    public DnsEntry(String value, long timestamp, int ttl) {
        this.value = value;
        this.timestamp = timestamp;
        this.ttl = ttl;
    }

}
