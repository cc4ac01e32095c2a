/*
 * Subclasses the AndroidX FileProvider without changing it, giving the provider its own class
 * name.
 */
package share

class FileProvider : androidx.core.content.FileProvider()
