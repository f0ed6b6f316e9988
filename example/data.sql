-- Example data for user 1001: org 2001, role r01, user group 3001.
insert into perm_userorg values (1001, 2001);
insert into perm_userrole values (1001, 'r01');
insert into fbd_usergroup values (3001, '1', 1001);

-- claim bills: 11 draft, 12 draft sent back by workflow, 13 rejected with a reason, 14 and 15 in
-- progress, 16 confirmed (it covers notice N-105), 17 another user's
insert into cas_claimbill (id, billno, creator, auditor, billstatus, rejectreason, claimstatus, claimno, "entryentity.e_receivableamt") values
(11, 'B-11', 1001, 0, 'A', ' ', '1', 'N-101', 100),
(12, 'B-12', 1001, 0, 'A', ' ', '1', 'N-102', 100),
(13, 'B-13', 1001, 0, 'A', 'wrong amount', '1', 'N-102', 100),
(14, 'B-14', 1001, 0, 'B', ' ', '2', 'N-101', 100),
(15, 'B-15', 0, 1001, 'C', ' ', '2', 'N-101', 100),
(16, 'B-16', 1001, 0, 'C', ' ', '3', 'N-105', 300),
(16, 'B-16', 1001, 0, 'C', ' ', '3', 'N-105', 200),
(17, 'B-17', 1002, 0, 'A', ' ', '1', 'N-101', 100);

-- workflow history: bill 11 went through a process with no comment, bill 12 came back with one
insert into t_wf_hiprocinst values (5001, '11', timestamp '2026-12-01 10:00:00'), (5002, '12', timestamp '2026-12-01 11:00:00');
insert into t_wf_hicomment values (5002, '12');

-- claim notices, one row per claim-type line: 101 and 102 unclaimed, 103 pending, 104 ignored,
-- 105 covered by the user's bills, 106 merged, 107 confirmed, 108 for nobody the user is
insert into cas_claimannounce (id, billno, reamount, mergestatus, claimstatus, "entryentity1.id", "entryentity1.claimtype", "entryentity1.claimtypeid") values
(101, 'N-101', 1000, '0', '0', 1011, '0', '2001'),
(101, 'N-101', 1000, '0', '0', 1012, '0', 'r01'),
(102, 'N-102', 2000, '0', '1', 1021, '1', '1001'),
(103, 'N-103', 300, '0', '0', 1031, '0', 'r01'),
(104, 'N-104', 400, '0', '2', 1041, '0', '3001'),
(105, 'N-105', 500, '0', '0', 1051, '0', '1001'),
(106, 'N-106', 600, '1', '0', 1061, '0', '1001'),
(107, 'N-107', 700, '0', '3', 1071, '0', '1001'),
(108, 'N-108', 800, '0', '0', 1081, '0', '9999');

-- the user put 103 aside for later and ignored 104
insert into cas_claim_category values (1, 1001, 103, 1), (2, 1001, 104, 2);

-- what the user last saw: notices up to 101 and the rejected bill 13
insert into cas_claim_subscriptcache values (1, 1001, 101, 1), (2, 1001, 13, 2);
