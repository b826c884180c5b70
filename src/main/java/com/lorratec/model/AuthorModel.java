/*
 * Declares no members, so an instance carries no data.
 */
package com.lorratec.model;

public class AuthorModel {
}
