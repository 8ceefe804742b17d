// Stand-in for the NoInternetDialog library (not served): the app only declares a field of it.
package am.appwise.components.ni;

public class NoInternetDialog {
}
