/*
 * Subclasses FileUriProvider unchanged, giving this package its own provider class.
 */
package com.lorvitix.log.weather;

import provider.FileUriProvider;

public class GenericFileProvider extends FileUriProvider {}
