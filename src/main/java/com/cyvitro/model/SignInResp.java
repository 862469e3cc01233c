/*
 * Declares a response type that has no fields or methods.
 */
package com.cyvitro.model;

public class SignInResp {

}
