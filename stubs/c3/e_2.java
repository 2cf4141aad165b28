// Stand-in for Google's User Messaging Platform FormError, reached under its shrunk name c3.e_2.
package c3;

/**
 * An empty class: the library's FormError carries an error code and a message.
 */
public class e_2 {
}
