/*
 * Has no fields or methods; an instance conveys only its type.
 */
package com.syvitor.eventbus;

public class GroupChange {
}
