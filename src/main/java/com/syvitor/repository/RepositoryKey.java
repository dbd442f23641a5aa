/*
 * Key base whose subclasses must define equality and hashing for map lookup.
 */
package com.syvitor.repository;

public abstract class RepositoryKey<T> implements  Comparable<T> {

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();
}
