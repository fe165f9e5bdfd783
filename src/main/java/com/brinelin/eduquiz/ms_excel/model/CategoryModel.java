package com.brinelin.eduquiz.ms_excel.model;

import java.io.Serializable;

/**
 * The category handed to the tabs and on to the quiz screen. The tabs read nothing from it.
 */
public class CategoryModel implements Serializable
{
	private static final long serialVersionUID = 1L;
}
