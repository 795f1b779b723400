/*
 * Declares an empty package-private class with no fields or methods.
 */
package in.weldalix.cconnect.model_beans;

class FeedsBeanModel {

}
