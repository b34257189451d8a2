package palio.services.users;

import torn.omea.net.User;

/**
 * Administrator instancji, zalogowany hasłem administracyjnym.
 */
public class AdminUser implements User {
}
