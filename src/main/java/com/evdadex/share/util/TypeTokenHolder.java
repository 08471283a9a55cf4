package com.evdadex.share.util;

import app.transfer.model.FileItem2;
import com.google.gson.reflect.TypeToken;

/**
 * Gson type token for {@link FileItem2}.
 */
class TypeTokenHolder extends TypeToken<FileItem2> {
}
