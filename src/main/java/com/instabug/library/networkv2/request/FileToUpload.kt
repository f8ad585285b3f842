package com.instabug.library.networkv2.request

/** The file part of a multipart request: form field, file name, local path and content type. */
data class FileToUpload(
    val key: String,
    val fileName: String,
    val filePath: String,
    val fileType: String?
)
