/*
 * Registers the admin, designer and versioner services on a GenericServer under the names from
 * ServiceCenter. Each install_ method gives the server a ServicePerInstanceMultiplexer whose
 * createServiceForInstance builds the agent for one Instance. That agent is wrapped either in a
 * call-level check (checkIfAdmin or checkDesignerRole) or in a SecureContext that decides each
 * pool from the current user's roles. The contexts behind the agents come from static per-instance
 * caches that are filled lazily under a lock, so all services of one instance share one designer
 * server context, one designer connectable, one admin context and one versioner context. Nothing
 * here removes an entry from these caches.
 */
package palio.services.designer;

import java.io.File;
import java.util.HashMap;

import palio.Instance;
import palio.services.AbstractServiceProvider;
import palio.services.PalioConnectorContext;
import palio.services.SQLConnectorContext;
import palio.services.ServiceCenter;
import palio.services.ServicePerInstanceMultiplexer;
import palio.services.export.PalioExportServiceAgent;
import palio.services.modules.PalioModulesServiceAgent;
import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;
import palio.services.versioner.VersionerDatabase;
import palio.services.versioner.VersionerServiceAgent;

import torn.omea.framework.cache.ConnectableContext;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.net.OmeaServiceAgent;
import torn.omea.framework.server.ServerContext;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.framework.utils.SecureContext;
import torn.omea.net.Call;
import torn.omea.net.DedicatedServiceAgent;
import torn.omea.net.GenericServer;
import torn.omea.net.Server;
import torn.omea.net.ServerUtils;
import torn.omea.net.ServiceAgent;
import torn.omea.net.User;

/**
 * Klasa odpowiedzialna za uruchomienie serwisów modułu Przygotowalni i umocowania ich pod konkretnymi nazwami
 */
public class DesignerServices {

    // mapy przechowujace wyestartowane serwisy
    private static final HashMap designerConnectables = new HashMap();
    /**
     * Each map is keyed by Instance: designerServers holds PalioConnectorContext objects,
     * adminContexts and versionerServers hold plain SQLConnectorContext objects, and
     * designerConnectables holds the ConnectableContext linked to the designer server.
     */
    private static final HashMap designerServers = new HashMap();
    private static final HashMap adminContexts = new HashMap();
    private static final HashMap versionerServers = new HashMap();

    /**
     * Opcaja wymuszająca dostęp jedynie dla autoryzowanych użytkowników admin
     */
    private static ServiceAgent checkIfAdmin(ServiceAgent delegate) {
        // Call-level gate on the AdminUser class, applied through ServerUtils.checkUserClass.
        return ServerUtils.checkUserClass(AdminUser.class, delegate);
    }

    /**
     * Opcja wymuszająca dostęp jedynie dla autoryzowanych użytkownikow designer
     */
    public static ServiceAgent checkDesignerRole(ServiceAgent delegate, final String ... roles) {
        // A call passes only if its author is a DesignerUser holding at least one of the given
        // roles. Otherwise the refusal goes back through call.say and the delegate never sees the
        // call.
        return new DedicatedServiceAgent(delegate) {
            public void handleCall(Object service, Call call) throws OmeaException {
                User author = call.getAuthorizedUser();
                if (!(author instanceof DesignerUser) || !((DesignerUser)author).hasAnyRole(roles)) {
                    call.say(new OmeaException("You have not priviledges !"));
                } else {
                    super.handleCall(service, call);
                }
            }
        };
    }

    // ------------------------------------------------------------------- //
    // ----- Rejestracja wszystkich masywnie wykorzystywanych serwisow ----- //
    // ------------------------------------------------------------------- //

    /**
     * Serwis SQL dla kontekstu administracyjnego (zarządzanie użytkownikami)
     * nazwa usługi: palio.admin-sql
     */
    public static void install_adminSQL(GenericServer server,
                final AbstractServiceProvider dedicatedPasswd) {

        // Admin SQL runs on the shared admin context of the instance. After each committed
        // transaction, the listener clears dedicatedPasswd's authorization cache for that
        // instance. A listener is added each time this factory runs for the instance.
        server.setServiceProvider(ServiceCenter.ADMIN_SQL, checkIfAdmin(
                new ServicePerInstanceMultiplexer(server) {
                    protected ServiceAgent createServiceForInstance(
                            final Instance instance, Server server) {

                        ServerContext delegate = getPalioAdminContext(instance);
                        delegate.addContextListener(new ContextListener() {
                            public void contextOpened() { }
                            public void transactionCommited(TransactionNotice notice) {
                                dedicatedPasswd.clearAuthorizationCache(instance);
                            }
                            public void contextClosed() { }
                        });

                        return new OmeaServiceAgent(delegate, server, ServiceCenter.ADMIN_SQL);
                    }
                }));
    }

    /**
     * Serwis zarządzania użytkownikami kontekstu designera
     * nazwa usługi: palio.admin-users
     */
    public static void install_adminUsers(GenericServer server) {
        // User management gets its own agent per instance, behind the same AdminUser gate.
        server.setServiceProvider(ServiceCenter.ADMIN_USERS, checkIfAdmin(
                new ServicePerInstanceMultiplexer(server) {
                    protected ServiceAgent createServiceForInstance(
                            Instance instance, Server server) {
                        return new PalioAdminUsersServiceAgent(instance);
                    }
                }));
    }

    /**
     * Serwis eksportu / importu danych z/do przygotowalni
     * nazwa usługi: palio.admin-export
     */
    public static void install_adminExport(GenericServer server) {
        server.setServiceProvider(ServiceCenter.ADMIN_EXPORT, checkIfAdmin(
                new ServicePerInstanceMultiplexer(server) {
                    protected ServiceAgent createServiceForInstance(Instance instance, Server server) {
                        // Export works on the same cached designer server context that the
                        // designer connectable is connected to, with a fixed backup directory and
                        // the instance name.
                        return new PalioExportServiceAgent(getPalioDesignerServer(instance), instance,
                                server, ServiceCenter.ADMIN_EXPORT, new File("/opt/jpalio/backup"), instance.getName());
                    }
                }));
    }

    /**
     * Serwis SQL dla kontekstu designera
     * nazwa usługi: palio.designer-sql
     */
    public static void install_designerSQL(GenericServer server) {
        // There is no call-level role check here: every call is let through, and
        // secureDesignerSQLAccess decides access per pool over the instance's cached designer
        // connectable rather than over the server context itself.
        server.setServiceProvider(ServiceCenter.DESIGNER_SQL,
                new ServicePerInstanceMultiplexer(server) {
                    protected ServiceAgent createServiceForInstance(Instance instance, Server server) {
                        return new OmeaServiceAgent(
                                secureDesignerSQLAccess(getPalioDesignerConnectable(instance)),
                                server, ServiceCenter.DESIGNER_SQL);
                    }
                });
    }

    /**
     * Zabezpieczenie dostępu do kontekstu designera według ról użytkownika
     */
    private static SecureContext secureDesignerSQLAccess(OmeaContext dbContext) {
        // Read rules: a non-designer user reads nothing, the patches pool needs the designer role,
        // and other pools accept designer, designer-readonly or task-manager. Write rules:
        // designer writes any pool but patches, and task-manager writes only tasks and
        // tasks-groups. For example, a user with only task-manager can read every pool except
        // patches and can write just those two.
        return new SecureContext(dbContext) {
            /**
             * Metoda umożliwiająca odczyt uprawnienia i modyfikacje dla konkretnych obiektów
             */
            @Override
            public boolean canRead(OmeaPool pool) {
                User author = ServerUtils.getUser();
                if (!(author instanceof DesignerUser)) {
                    return false;
                }
                DesignerUser dUser = (DesignerUser)author;
                if (pool.getId().equals("patches")) {
                    return dUser.hasRole("designer");
                }
                return dUser.hasRole("designer") || dUser.hasRole("designer-readonly") || dUser.hasRole("task-manager");
            }
            @Override
            public boolean canWrite(OmeaPool pool) {
                User author = ServerUtils.getUser();
                if (!(author instanceof DesignerUser)) {
                    return false;
                }
                DesignerUser designer = (DesignerUser)author;
                // The patches check comes first, so not even a designer can write that pool
                // through this context.
                if (pool.getId().equals("patches")) {
                    return false;
                } else if (designer.hasRole("designer")) {
                    return true;
                } else if (!designer.hasRole("task-manager")) {
                    return false;
                }
                return pool.getId().equals("tasks")
                        || pool.getId().equals("tasks-groups");
            }
        };
    }

    /**
     * Serwis zarządzający modułami przygotowalni
     * nazwa usługi: palio.modules
     */
    public static void install_designerModules(GenericServer server) {
        // Modules, compiler and executor accept designer or designer-readonly at call level, while
        // connectors and patches below require designer.
        server.setServiceProvider(ServiceCenter.MODULES_METADATA,
                checkDesignerRole(new ServicePerInstanceMultiplexer(server) {
            protected ServiceAgent createServiceForInstance(Instance instance, Server server) {
                return new PalioModulesServiceAgent(instance);
            }
        }, "designer", "designer-readonly"));
    }

    /**
     * Serwis kompilujący moduły przygotowalni
     * nazwa usługi: palio.compiler
     */
    public static void install_designerCompiler(GenericServer server) {
        server.setServiceProvider(ServiceCenter.COMPILER,
                checkDesignerRole(new ServicePerInstanceMultiplexer(server) {
            protected ServiceAgent createServiceForInstance(Instance instance, Server server) {
                return new PalioCompilerServiceAgent(instance);
            }
        }, "designer", "designer-readonly"));
    }

    /**
     * Serwis wykonujący mody przygotowalni
     * nazwa usługi: palio.executor
     */
    public static void install_designerExecutor(GenericServer server) {
        server.setServiceProvider(ServiceCenter.EXECUTOR,
                checkDesignerRole(new ServicePerInstanceMultiplexer(server) {
            protected ServiceAgent createServiceForInstance(Instance instance, Server server) {
                // Unlike the modules and compiler agents, the executor agent also receives the
                // server and its own service name.
                return new PalioExecutorServiceAgent(instance, server, ServiceCenter.EXECUTOR);
            }
        }, "designer", "designer-readonly"));
    }

    /**
     * Serwis zarządzający connectorami dla przygotowalni
     * nazwa usługi: palio.connectors
     */
    public static void install_designerConnectors(GenericServer server) {
        server.setServiceProvider(ServiceCenter.CONNECTORS,
                checkDesignerRole(new ServicePerInstanceMultiplexer(server) {
            protected ServiceAgent createServiceForInstance(Instance instance, Server server) {
                return new PalioConnectorsServiceAgent(instance);
            }
        }, "designer"));
    }

    /**
     * Serwis zrządzający patchami
     * nazwa usługi: palio.patches
     */
    public static void install_designerPatches(GenericServer server) {
        // Patches, like connectors, needs the designer role, so designer-readonly users are
        // refused at call level.
        server.setServiceProvider(ServiceCenter.PATCHES,
                checkDesignerRole(new ServicePerInstanceMultiplexer(server) {
            protected ServiceAgent createServiceForInstance(Instance instance, Server server) {
                return new PatchesServiceAgent(instance);
            }
        }, "designer"));
    }

    /**
     * Zabezpieczenie dostępu do kontekstu wersjonera według ról użytkownika
     */
    private static SecureContext secureVersionerAccess(OmeaContext dbContext) {
        // Any pool is readable with versioner or versioner-readonly. Writing needs versioner and
        // is limited to the versions pool, so versioner-readonly can never write.
        return new SecureContext(dbContext) {
            /**
             * Metoda umożliwiająca odczyt uprawnienia i modyfikacje dla konkretnych obiektów
             */
            @Override
            public boolean canRead(OmeaPool pool) {
                User author = ServerUtils.getUser();
                if (!(author instanceof DesignerUser)) {
                    return false;
                }
                DesignerUser dUser = (DesignerUser)author;
                return dUser.hasRole("versioner") || dUser.hasRole("versioner-readonly");
            }
            @Override
            public boolean canWrite(OmeaPool pool) {
                User author = ServerUtils.getUser();
                if (!(author instanceof DesignerUser)) {
                    return false;
                }
                DesignerUser dUser = (DesignerUser)author;
                if (!dUser.hasRole("versioner")) {
                    return false;
                }
                // jedynym poolem dostępnym do zapisu jest versions
                if (pool.getId().equals("versions")) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Serwis w kontekscie bazy danych modułu Wersjonaa
     * nazwa usługi: palio.versioner-sql
     */
    public static void install_versionerSQL(GenericServer server) {
        // As with designer SQL, there is no call-level check: the per-pool rules of
        // secureVersionerAccess apply, here directly over the cached versioner context.
        server.setServiceProvider(ServiceCenter.VERSIONER_SQL,
                new ServicePerInstanceMultiplexer(server) {
                    protected ServiceAgent createServiceForInstance(Instance instance, Server server) {
                        return new OmeaServiceAgent(
                                secureVersionerAccess(getVersionerContext(instance)),
                                server, ServiceCenter.VERSIONER_SQL);
                    }
                });
    }

    /**
     * Serwis zarządzający kontekstem bazy modułu Wersjonaa
     * nazwa usługi: palio.versioner-source-sql
     */
    public static void install_versionerSourceSQL(GenericServer server) {
        server.setServiceProvider(ServiceCenter.VERSIONER_SOURCE_SQL,
                checkDesignerRole(new ServicePerInstanceMultiplexer(server) {
            protected ServiceAgent createServiceForInstance(Instance instance, Server server) {
                // The instance's versioner source is served as it is, with the versioner role
                // check at call level as its only gate here.
                return new OmeaServiceAgent(instance.getVersionerSource(),
                        server, ServiceCenter.VERSIONER_SOURCE_SQL);
            }
        }, "versioner"));
    }

    /**
     * Serwis umożliwiający przechodzenie między wersjami
     * nazwa usługi: palio.versioner-files
     */
    public static void install_versionerFiles(GenericServer server) {
        // Needs the versioner role, so versioner-readonly users cannot call it even though they
        // can read through versioner SQL.
        server.setServiceProvider(ServiceCenter.VERSIONER_FILES,
                checkDesignerRole(new ServicePerInstanceMultiplexer(server) {
            protected ServiceAgent createServiceForInstance(Instance instance, Server server) {
                return new VersionerServiceAgent(instance, server, ServiceCenter.VERSIONER_FILES);
            }
        }, "versioner"));
    }

    // -------------------------------------------------------------------------------- //
    // ----- Metody realizujace wykorzystywane w powyzszych metodach rejestracyjnych ---- //
    // -------------------------------------------------------------------------------- //

    /**
     * Nawiązanie połączenia ze wskazaną instancją (pobranie ConnectableContext dla wskazanej instancji)
     */
    public static ConnectableContext getPalioDesignerConnectable(Instance instance) {
        // Created on the first request, connected to the instance's designer server context, and
        // cached. The map lock ensures concurrent first calls build only one context. Since
        // getPalioDesignerServer then takes the designerServers lock, the lock order is
        // designerConnectables before designerServers, and it must not be reversed elsewhere.
        synchronized (designerConnectables) {
            ConnectableContext result = (ConnectableContext)designerConnectables.get(instance);
            if (result == null) {
                result = new ConnectableContext(PalioMetaData.getInstance());
                result.connect(getPalioDesignerServer(instance));
                designerConnectables.put(instance, result);
            }
            return result;
        }
    }

    /**
     * Works on the cached connectable and creates it if needed: true connects it again to the
     * designer server context, and false disconnects it. A disconnected context stays in the
     * cache, so later callers get it in that state until it is reconnected.
     */
    public static void manageDesignerConnectable(Instance instance, boolean connect) {
        ConnectableContext context = getPalioDesignerConnectable(instance);
        if (connect) {
            context.connect(getPalioDesignerServer(instance));
        } else {
            context.disconnect();
        }
    }

    /**
     * Serwis kontekstowy SQL bazy przygotowalni dla wskazanej instancji
     */
    public static ServerContext getPalioDesignerServer(Instance instance) {
        // The designer context is a PalioConnectorContext, so it carries that class's DS_HISTORY
        // logging. The InstanceCacheUpdater listener is attached once, when the context is first
        // created.
        synchronized (designerServers) {
            ServerContext result = (ServerContext)designerServers.get(instance);
            if (result == null) {
                result = new PalioConnectorContext(new PalioDatabase(instance.getPalioConnector()));
                result.addContextListener(new InstanceCacheUpdater(instance));
                designerServers.put(instance, result);
            }
            return result;
        }
    }

    /**
     * The admin context is a plain SQLConnectorContext over PalioAdminDatabase, without the
     * history logging of the designer context.
     */
    public static ServerContext getPalioAdminContext(Instance instance) {
        synchronized (adminContexts) {
            ServerContext result = (ServerContext)adminContexts.get(instance);
            if (result == null) {
                result = new SQLConnectorContext(new PalioAdminDatabase(instance.getPalioConnector()));
                adminContexts.put(instance, result);
            }
            return result;
        }
    }

    /**
     * The versioner context over VersionerDatabase uses the same lazy, locked caching.
     */
    public static ServerContext getVersionerContext(Instance instance) {
        synchronized(versionerServers) {
            ServerContext server = (ServerContext)versionerServers.get(instance);
            if (server == null) {
                server = new SQLConnectorContext(new VersionerDatabase(instance.getPalioConnector()));
                versionerServers.put(instance, server);
            }
            return server;
        }
    }
}
