/*
 * Single-method contract that turns a D value into a T result.
 */
package com.zendatix.http;

/**
 * T return type
 * D data type
 *
 */

public interface Convert<T, D> {

    T convert(D response);

}
