package br.com.belvizo.superbebe;

import br.com.belvizo.balboa.ZUApplication;

/**
 * Adds nothing; all application behaviour, including getContext, comes from ZUApplication.
 */
public class SuperBebeApplication extends ZUApplication {
}
