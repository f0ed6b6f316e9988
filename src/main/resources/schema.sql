-- Tables that the receipt-claim plug-ins read, loaded by the database when it starts.
-- One table per entity, one row per entry line: header fields repeat on each line, and an entry
-- field is a column named by its whole path. A blank reject reason is one space.
create table cas_claimbill (
    id bigint,
    billno varchar(50),
    creator bigint,
    auditor bigint,
    multireceivingtype boolean default false,
    billstatus varchar(1),
    rejectreason varchar(255) default ' ',
    claimstatus varchar(1),
    claimno varchar(50),
    "entryentity.e_receivableamt" decimal(23, 10)
);

create table cas_claimannounce (
    id bigint,
    billno varchar(50),
    reamount decimal(23, 10),
    mergestatus varchar(1) default '0',
    claimstatus varchar(1),
    "entryentity1.id" bigint,
    "entryentity1.claimtype" varchar(1),
    "entryentity1.claimtypeid" varchar(50)
);

-- the claim types stored on the notices' claim-type lines
create view t_cas_claimtype_e as select "entryentity1.claimtypeid" fclaimtypeid from cas_claimannounce;

create table cas_claimcenterbill (
    id bigint,
    billno varchar(50),
    org bigint,
    businesstype varchar(20),
    partconfirmflag boolean default false,
    claimstatus varchar(1),
    mergestatus varchar(1) default '0',
    margeid bigint,
    confirmuser bigint,
    "entryentity.e_recorg" bigint
);

create table cas_claim_category (
    id bigint,
    userid bigint,
    noticeid bigint,
    type int
);

create table cas_claim_subscriptcache (
    id bigint,
    userid bigint,
    lastestid bigint,
    type int
);

create table cas_extend_config (
    id bigint,
    number varchar(50),
    enable varchar(1),
    configvalue varchar(255)
);

create table fbd_usergroup (
    id bigint,
    enable varchar(1),
    "entryentity.userfield" bigint
);

create table t_wf_hiprocinst (
    fprocinstid bigint,
    fbusinesskey varchar(50),
    fcreatedate timestamp
);

create table t_wf_hicomment (
    fprocinstid bigint,
    fbusinesskey varchar(50)
);
