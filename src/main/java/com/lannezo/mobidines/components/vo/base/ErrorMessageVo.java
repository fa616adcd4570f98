/*
 * Holds a single error text, empty by default so a missing message reads as "" rather than null.
 */
package com.lannezo.mobidines.components.vo.base;

/**
 * The ErrorMessage block of a server response (its ErrorText).
 */
public class ErrorMessageVo {

	private String errorMessage = "";

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
