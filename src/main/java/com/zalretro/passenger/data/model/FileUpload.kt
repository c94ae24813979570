package com.zalretro.passenger.data.model

import java.io.File

/**
 * A file sent as a multipart part.
 */
class FileUpload(val file: File)
