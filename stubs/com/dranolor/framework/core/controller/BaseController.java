package com.dranolor.framework.core.controller;

/**
 * Stand-in for the maker's framework class of this name: the controllers' base class.
 */
public class BaseController {
}
