/*
 * Payload holding one PostsGroup, one PostsInst and one CategoryContent.
 */
package com.valvalio.ec.unitdesk.models.http;

public class AddResultObj {

	public PostsGroup group;
	public PostsInst inst;
	public CategoryContent category;
}
