/*
 * Checks a filter expression against one file's field dictionary and records a failure as an error
 * message instead of throwing. isValid runs the left-side check and then the right-side check.
 * Each helper reports a problem by throwing IllegalArgumentException, which isValid catches and
 * turns into one entry in the error list. The left operand must name a field of m_fileInfo. The
 * right operand is either a literal or another field, with stricter rules when the expression is a
 * date calculation.
 */
package com.lorrovia.ios.search.validate;

import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.search.deploy.FilterExpression;

/**
 * This class is responsible for validating all components of a filter expression.
 * 
 */
public class FilterExpressionValidator extends AbstractValidationComponent {
	
	private final FileInfo m_fileInfo;

	FilterExpressionValidator(FileInfo fileInfo) {
		m_fileInfo = fileInfo;
	}
	
	public boolean isValid(FilterExpression expression) {
		try {
			validateLeftSide(expression);
			validateRightSide(expression);
			return true;
		} catch (IllegalArgumentException e) {
			writeToErrorMessagesList(e.getMessage());			
		}
		return false;
	}

	private void validateLeftSide(FilterExpression expression) throws IllegalArgumentException {
		FieldInfo fieldInfo = validateFieldInDictionary(expression.getLeftValue());
		if (expression.isDateCalculation()) {
			validateDateField(fieldInfo);
		}
	}

	private void validateRightSide(FilterExpression expression) throws IllegalArgumentException {
		if (expression.isRightSideLiteral()) {
			validateLiteral(expression);
		} else {
			validateFieldInDictionary(expression.getRightValue());
			if (expression.isDateCalculation()) {
				throw new IllegalArgumentException(
						expression.getRightValue()
						+ " not allowed: date calculation requires a numeric literal value");
			}
		}		
	}
	
	private void validateLiteral(FilterExpression expression) throws IllegalArgumentException {
		if (!expression.isDateCalculation()) {
			return;
		}
		try {
			// Only int-parseable literals pass: "30" or "-7" are accepted, while "30d", "1.5" or a
			// value beyond the int range are rejected.
			Integer.parseInt(expression.getRightValue());
		} catch (NumberFormatException n) {
			throw new IllegalArgumentException(
					expression.getRightValue()
					+ " not allowed: date calculation requires a numeric literal value");
		}
	}
	
	private void validateDateField(FieldInfo fieldInfo) throws IllegalArgumentException {
		if (!fieldInfo.isDate()) {
			throw new IllegalArgumentException(
					fieldInfo.getName() 
					+ " is wrong data type for date calculation");
		}
	}
	
	private FieldInfo validateFieldInDictionary(String fieldName) throws IllegalArgumentException {
		FieldInfo fieldInfo = m_fileInfo.getFieldInfo(fieldName);
		if (fieldInfo == null) {
			throw new IllegalArgumentException(
					fieldName + " is not a field in " + m_fileInfo.getName());
		}
		return fieldInfo;
	}

}
