/*
 * Declares nothing of its own; its members all come from ApiV1.
 */
package cn.com.elrotor.cs.api;

public class VocApi extends ApiV1{
	
}
