// Stand-in for the session interface of HermesJMS (a desktop JMS browser, not served on Maven
// Central). Only what the old HermesJMS endpoint code of this program calls: the JMS connection
// factory of a Hermes session. The program no longer opens Hermes sessions (HermesUtils refuses
// them), so nothing implements it here.
package hermes;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.naming.NamingException;

public interface Hermes {

    /**
     * The connection factory this session's connections are made with, as configured for the
     * session (looked up through JNDI for JNDI-configured sessions).
     */
    ConnectionFactory getConnectionFactory() throws JMSException, NamingException;
}
