/*
 * Empty class with no fields or methods of its own.
 */
package com.renmeren.shoppings.api;

public class DownloadNovidadesTask {
}
