create table if not exists DS_USERS (id bigint primary key, login varchar unique, password varchar,
    create_date timestamp, first_name varchar, last_name varchar, description varchar,
    locked boolean, current_patch_id bigint);
create table if not exists DS_ROLES (id bigint primary key, ds_user_id bigint, system_id varchar);
create table if not exists DS_OBJECTS (id bigint primary key, name varchar, code varchar);
create table if not exists DS_OBJECT_TAGS (id bigint primary key, tags varchar);
create table if not exists DS_MEDIA (id bigint primary key, name varchar);
create table if not exists DS_MEDIA_CONTENTS (id bigint primary key, content varbinary);
create table if not exists DS_PATCHES (id bigint primary key, name varchar, parent_id bigint,
    end_date timestamp);
create table if not exists DS_TASKS (id bigint primary key, name varchar);
create table if not exists DS_TASKS_GROUPS (id bigint primary key, name varchar);
create table if not exists DS_HISTORY (id bigint primary key, object_pool varchar,
    object_id varchar, operation_type char(1), operation_date timestamp, user_id bigint,
    patch_id bigint);
create table if not exists DS_VERSIONS (id bigint primary key, name varchar, create_date timestamp);
create table if not exists DS_VERSION_FILES (id bigint primary key, version_id bigint, name varchar,
    content varchar);
create sequence if not exists DS_HISTORY_S;
create sequence if not exists DS_USERS_S;
create sequence if not exists DS_ROLES_S;
create sequence if not exists DS_PATCHES_S;
create sequence if not exists DS_VERSION_FILES_S;
