/*
 * Extends the AndroidX FileProvider with no added members, so it behaves exactly like
 * FileProvider.
 */
package com.pelvedor.timetecandroid;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
