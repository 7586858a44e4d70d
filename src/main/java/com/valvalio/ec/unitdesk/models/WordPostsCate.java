/*
 * Declares no members of its own beyond what BaseWordPosts provides.
 */
package com.valvalio.ec.unitdesk.models;

public class WordPostsCate extends BaseWordPosts {
}
