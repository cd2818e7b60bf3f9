/*
 * Runs Dropwizard's db migrate command from code rather than the command line, against the
 * server's own configuration and the given changelog file. run builds the argument namespace
 * itself, with no bootstrap. It restores the data source pool sizes after the migration finishes.
 */
package com.welvitro.virtserver.db;

import com.welvitro.virtserver.config.VirtServerConfiguration;

import io.dropwizard.db.DataSourceFactory;
import io.dropwizard.db.DatabaseConfiguration;
import io.dropwizard.migrations.DbMigrateCommand;

import java.util.HashMap;

import net.sourceforge.argparse4j.inf.Namespace;

public class RunnableDbMigrateCommand extends DbMigrateCommand<VirtServerConfiguration> {
    private final VirtServerConfiguration configuration;

    public RunnableDbMigrateCommand(VirtServerConfiguration configuration, String migrationFileName) {
        super(new SvpConfigurationDatabaseConfiguration(migrationFileName), VirtServerConfiguration.class, migrationFileName);
        this.configuration = configuration;
    }

    /**
     * The pool sizes are captured before the migrate run and written back afterwards. This way the
     * pool the server later builds uses the configured sizes even if the migrate run altered them.
     */
    public void run() throws Exception {
        DataSourceFactory dataSourceFactory = configuration.getDataSourceFactory();
        int maxSize = dataSourceFactory.getMaxSize();
        int minSize = dataSourceFactory.getMinSize();
        int initialSize = dataSourceFactory.getInitialSize();
        run(null, createNamespace(), configuration);
        dataSourceFactory.setMaxSize(maxSize);
        dataSourceFactory.setMinSize(minSize);
        dataSourceFactory.setInitialSize(initialSize);
    }

    private Namespace createNamespace() {
        HashMap<String, Object> attrs = new HashMap<>();
        // Only "dry-run" is set, to false, so the changelog is applied to the database; every
        // other option is absent from the namespace.
        attrs.put("dry-run", false);
        return new Namespace(attrs);
    }

    /**
     * Adapts the server configuration to Dropwizard's DatabaseConfiguration by returning the same
     * DataSourceFactory the rest of the server uses.
     */
    private static class SvpConfigurationDatabaseConfiguration implements DatabaseConfiguration<VirtServerConfiguration> {
        String migrationFileName;

        SvpConfigurationDatabaseConfiguration(String migrationFileName) {
            this.migrationFileName = migrationFileName;
        }

        @Override
        public DataSourceFactory getDataSourceFactory(VirtServerConfiguration configuration) {
            return configuration.getDataSourceFactory();
        }
    }
}
